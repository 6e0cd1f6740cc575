package com.norrino.ourapps;

public final class R {
  private R() {
    super();
  }
  
}
