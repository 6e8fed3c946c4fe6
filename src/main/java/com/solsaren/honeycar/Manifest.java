package com.solsaren.honeycar;

/**
 * Only holds the permission name string; nothing here reads or checks it.
 */
public final class Manifest {
    public static final class permission {
        public static final String honeycar="getui.permission.GetuiService.com.solsaren.honeycar";
    }
}
