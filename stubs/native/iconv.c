/* Stand-in for the engine library libiconv.so, which the Java code only loads: nothing of it is called. */
