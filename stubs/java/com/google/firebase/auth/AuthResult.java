// Stand-in for Firebase Auth's AuthResult: the outcome of a successful sign-in.
package com.google.firebase.auth;

public class AuthResult {
    private final m user;

    AuthResult(m user) {
        this.user = user;
    }

    /** The signed-in user (getUser). */
    public m z() {
        return user;
    }
}
