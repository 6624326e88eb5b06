// Stand-in for the sign-in SDK's user: only the account id.
package com.baidu.frontia;

public class FrontiaUser {
    private final String id;

    public FrontiaUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
