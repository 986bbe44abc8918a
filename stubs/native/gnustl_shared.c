/* Stand-in for the engine library libgnustl_shared.so, which the Java code only loads: nothing of it is called. */
