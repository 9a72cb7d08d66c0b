/* Stand-in for libgnustl_shared.so, the C++ runtime that the app loads before libffplayer.so.
 * Debian has no such library and the stand-in libffplayer.so is plain C, so it is empty. */
