/*
 * Pairs an ID string with a list of file names; the list reference is kept, so later changes to
 * that list show here.
 */
package com.velvara.nas_phone.bean.event;

import java.util.ArrayList;

public class RemoveFilesStatusParamsRequest {
    public String ID;
    public ArrayList<String> fileName;
    public RemoveFilesStatusParamsRequest(String ID, ArrayList<String> fileName){
        this.ID = ID;
        this.fileName = fileName;
    }
}
