/*
 * Stand-in for the maker's native core library (libgarvivia-driver-cpp), which can't be had here.
 * It is an empty placeholder: Wrapper loads it first, but the stand-in core's work is done by
 * fr.garvivia.driver.wrapper.NativeCore, which libwrapper.so calls.
 */
