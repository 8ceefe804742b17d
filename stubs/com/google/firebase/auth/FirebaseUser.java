// Stand-in for Firebase Auth's FirebaseUser (a sign-in service, not served).
package com.google.firebase.auth;

public class FirebaseUser {
}
