/*
 * Accepts only entries that are themselves subdirectories, rejecting three fixed names by exact,
 * case-sensitive match before touching the file system.
 */
package com.ibm.tenant;

import java.io.File;
import java.io.FilenameFilter;

class InstallableProfileFilter implements FilenameFilter {
    /**
     * Profile directory names that the filter should sort out.
     */
    private static final String[] filteredNames = {"commonprofile", "dsmlinfo", "enroleservice"};

    public InstallableProfileFilter() {
    }
    
    public boolean accept(File dir, String name) {
        for(int i=0; i < filteredNames.length; i++) {
            if(filteredNames[i].equals(name))
                return false;
        }
        // Resolves the name against dir; plain files and entries that do not exist both yield
        // false.
        File testFile = new File(dir, name);
        if(testFile.isDirectory())
            return true;
        else
            return false;
    }
}
