/*
 * getModuleId returns the constant 0; nothing is stored or read.
 */
package com.cms.peixun.common;

public class ModuleId {

    public static int getModuleId() {
        return 0;
    }
}
