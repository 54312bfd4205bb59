/* Stand-in for TensorFlow's Android native library, which is built for Android's libc and does not
   load on a desktop JVM. It is empty: Activity_Sketchpply only loads it, and the Java stand-in in
   org/tensorflow/contrib/android does the work. */
