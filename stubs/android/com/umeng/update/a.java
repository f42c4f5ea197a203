// Stand-in for the Umeng update SDK's dialog listener under its obfuscated name (stubs/android):
// a(status) tells the user's choice in the update dialog (c.UPDATE = 5, c.NOT_NOW = 6).
package com.umeng.update;

public interface a {
    void a(int status);
}
