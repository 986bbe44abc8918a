/* Stand-in for the engine library libscript.so, which the Java code only loads: nothing of it is called. */
