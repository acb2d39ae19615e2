/*
 * Serializable public-field record pairing a department and root with a name, title and visibility
 * flag.
 */
package com.cms.peixun.bean;

import java.io.Serializable;

public class ElectricityCustomizeEntity implements Serializable {

    public int DepartId;

    public int RootId;

    public String Name;

    public String Title;

    public boolean IsShow;
}
