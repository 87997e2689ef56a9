package com.welvilio.sdk.proto;

import welvilio.j.N;
import welvilio.j.aM;
import welvilio.j.ai;
import welvilio.j.ay;

public final class PBSDKData {


  static ai msgDescriptor0;
  static aM msgAccessorTable0;
  static ai  msgDescriptor1;
  static aM msgAccessorTable1;
  static ai  msgDescriptor2;  static aM msgAccessorTable2;
  static ai  msgDescriptor3;  static aM msgAccessorTable3;
  static ai  msgDescriptor4;  static aM msgAccessorTable4;
  static ai  msgDescriptor5;  static aM msgAccessorTable5;
  static ai  msgDescriptor6;  static aM msgAccessorTable6;
  static ai  msgDescriptor7;  static aM msgAccessorTable7;
  static ai  msgDescriptor8;  static aM msgAccessorTable8;
  static ai  msgDescriptor9;  static aM msgAccessorTable9;
  static ai  msgDescriptor10;  static aM msgAccessorTable10;
  static ai  msgDescriptor11;
  static aM msgAccessorTable11;
  static ai  msgDescriptor12;  static aM msgAccessorTable12;
  static ai  msgDescriptor13;  static aM msgAccessorTable13;
  static ai  msgDescriptor14;  static aM msgAccessorTable14;
  static ai  msgDescriptor15;  static aM msgAccessorTable15;
  static ai  msgDescriptor16;  static aM msgAccessorTable16;
  static ai  msgDescriptor17;  static aM msgAccessorTable17;
  static ai  msgDescriptor18;  static aM msgAccessorTable18;
  static ai  msgDescriptor19;
  static aM msgAccessorTable19;
  static N fileDescriptor;

  private PBSDKData() {
  }

  public static void registerAllExtensions(ay registry) {
  }

  public static N getDescriptor() {
    return fileDescriptor;
  }

  // Builds the file descriptor from the serialized descriptor data.
  static {
    String[] descriptorData = new String[]{ "", "", "", "", "", "", "", "", "", "", "" };
    N.a(descriptorData, new N[0], root -> {
      fileDescriptor = root;
      return null;
    });
  }

}
