/** Stand-in for the app's obfuscated image-load callback (com.a.a.e): a() on success, b() on error. */
package com.a.a;

public interface e {
    void a();

    void b();
}
