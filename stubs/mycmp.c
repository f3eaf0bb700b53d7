/*
 * Stand-in for the native library "mycmp" that system/MyLib loads in its static block.
 * The app never calls MyLib's native methods, so this library defines none: it only has to
 * load. The build compiles it to target/native/libmycmp.so, which is on java.library.path for
 * the tests and the start.
 */
