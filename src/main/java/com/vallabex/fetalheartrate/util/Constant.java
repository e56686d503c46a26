package com.vallabex.fetalheartrate.util;

import java.util.UUID;

public class Constant {
    /**
     * The probe's GATT service, the characteristic it notifies its frames on, and the one it is
     * written to.
     */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_SERVICE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_SERVICE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
}
