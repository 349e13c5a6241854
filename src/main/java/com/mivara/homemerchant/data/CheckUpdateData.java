/*
 * Serializable holder for an update check result: new build and version, required level, update
 * flag, change log and download path, all as strings. Getters read them, and only update has a
 * setter.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;

/**
 * @版本更新检查
 */
public class CheckUpdateData implements Serializable{
    private String new_build;
    private String new_version;
    private String require_level;
    private String update;
    private String update_log;
    private String update_path;
    private String hot_update;
    private String lowest_version;

    public String getNew_build(){
        return this.new_build;
    }

    public String getNew_version(){
        return this.new_version;
    }

    public String getRequire_level(){
        return this.require_level;
    }

    public String getUpdate(){
        return this.update;
    }

    public String getUpdate_log(){
        return this.update_log;
    }

    public String getUpdate_path(){
        return this.update_path;
    }


    public void setUpdate(String update) {
        this.update = update;
    }

    /**
     * Fixed so that serialized instances stay readable as long as the value does not change.
     */
    private static final long serialVersionUID = -1627704872535996976L;
}
