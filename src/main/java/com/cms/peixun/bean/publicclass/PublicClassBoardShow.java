/*
 * Groups welfare entries under one date label for display.
 */
package com.cms.peixun.bean.publicclass;

import java.util.List;

public class PublicClassBoardShow {
    public String DateString;
    public List<PublicClassBoard> BoardList;
}
