// Stand-in for Firebase's Kotlin entry point, on which the Firebase products hang.
package com.google.firebase.ktx

object Firebase
