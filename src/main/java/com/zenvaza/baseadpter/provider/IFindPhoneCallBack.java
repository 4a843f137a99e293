package com.zenvaza.baseadpter.provider;

/**
 * Handed to the health manager and kept there; the band sends nothing that reaches it.
 */
public interface IFindPhoneCallBack {
}
