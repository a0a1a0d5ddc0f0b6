package com.xyz.universalaccelerator.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one resource entry: name, download URL, its MD5 and rule text.
 */
public class NbZipEntity {

    private String name;
    private String resource_url;
    private String resource_md5;
    private String rule;

    /**
     * "package" is a Java keyword, so the JSON key is mapped onto packageX.
     */
    @SerializedName("package")
    private String packageX;

    public String getName() {
        return name;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getResource_md5() {
        return resource_md5;
    }

    public String getResource_url() {
        return resource_url;
    }

    public String getRule() {
        return rule;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageX(String packageX) {
        this.packageX = packageX;
    }

    public void setResource_md5(String resource_md5) {
        this.resource_md5 = resource_md5;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
