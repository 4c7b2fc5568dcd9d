package com.motorola.misc;

/**
 * Stand-in for the hidden com.motorola.misc.MotoExtHwManagerCore of the Motorola framework, the
 * manager registered as system service "moto_ext_hw_service": hands out the service binder.
 */
public class MotoExtHwManagerCore {
    public IMotoExtHwService getService() {
        return IMotoExtHwService.NONE;
    }
}
