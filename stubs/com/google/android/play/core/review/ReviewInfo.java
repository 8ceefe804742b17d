// Stand-in for Play in-app review (an app-store service, not served).
package com.google.android.play.core.review;

public class ReviewInfo {
}
