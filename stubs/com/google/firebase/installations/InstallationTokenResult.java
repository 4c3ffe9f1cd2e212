// Stand-in for Firebase Installations' auth token; only dead library branches merged into app classes
// use it.
package com.google.firebase.installations;

public final class InstallationTokenResult {
}
