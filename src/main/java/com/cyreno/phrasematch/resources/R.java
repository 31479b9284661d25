package com.cyreno.phrasematch.resources;

public final class R {
	
	private R() {
	}

	public static final class drawable {
		private drawable() { }
		public static final int leanplum_default_push_icon = 0x7f0800cc;
	}
}
