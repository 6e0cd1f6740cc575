package com.norrino.languagesupport;

public final class R {
  private R() {
    super();
  }
	
	public static final class xml {
	  private xml() {
	    super();
	  }
	 	public static final int locales_config = 0x7f0d0001;
	}
		
}
