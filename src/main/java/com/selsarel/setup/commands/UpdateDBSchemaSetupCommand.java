package com.selsarel.setup.commands;

/**
 * Form-backing bean with a single flag, which stays false when the form does not bind it.
 */
public class UpdateDBSchemaSetupCommand {

    private boolean backupDB;

    /**
     * @return Returns the backupDB.
     */
    public boolean isBackupDB() {
        return backupDB;
    }
    /**
     * @param backupDB The backupDB to set.
     */
    public void setBackupDB(boolean backupDB) {
        this.backupDB = backupDB;
    }
}
