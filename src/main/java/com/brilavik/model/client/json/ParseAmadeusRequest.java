/*
 * Plain mutable holder for a code, a CRS value and a last name; the constructor sets each field
 * once, and each can later be replaced through its setter.
 */
package com.brilavik.model.client.json;

public class ParseAmadeusRequest
{
    private String code;
    private String lastname;
    private String crs;
    
    /**
     * Arguments come in code, crs, lastname order, not field order; callers must handle the
     * declared Exception.
     */
    public ParseAmadeusRequest(String code, String crs, String lastname) throws Exception
    {
        this.code = code;
        this.lastname = lastname;
        this.crs = crs; 
    }
    // CODE, CRS, LASTNAME
    public String getCode() { 
        return code; 
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public String getCrs() {
        return crs;
    }
    
    public void setCrs(String crs) {
       this.crs = crs;
    }
    
    public String getLastname() {
        return lastname;
    }
    
    public void setLastname(String lastname) {
       this.lastname = lastname;
    }
}
