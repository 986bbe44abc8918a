/* Stand-in for the engine library libcompress.so, which the Java code only loads: nothing of it is called. */
