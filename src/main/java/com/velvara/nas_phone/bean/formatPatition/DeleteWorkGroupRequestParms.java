/*
 * Holds a list of names; the constructor keeps the list reference as given.
 */
package com.velvara.nas_phone.bean.formatPatition;

import java.util.ArrayList;

public class DeleteWorkGroupRequestParms {
    public DeleteWorkGroupRequestParms(ArrayList<String> names){
        this.names = names;
    }
    public ArrayList<String> names;
}
