package com.norvilix.tomokidsPororoAbc;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
   public static final class permission {
      /**
       * This permission string is scoped to the package name it starts with.
       */
      public static final String C2D_MESSAGE = "com.norvilix.tomokidsPororoAbc.permission.C2D_MESSAGE";
   }
}
