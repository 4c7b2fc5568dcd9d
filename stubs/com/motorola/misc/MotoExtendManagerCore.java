package com.motorola.misc;

/**
 * Stand-in for the hidden com.motorola.misc.MotoExtendManagerCore of the Motorola framework, the
 * manager registered as system service "moto_extend_service": hands out the service binder.
 */
public class MotoExtendManagerCore {
    public IMotoExtendService getService() {
        return IMotoExtendService.NONE;
    }
}
