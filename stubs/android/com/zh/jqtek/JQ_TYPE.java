// Stand-in for the JQ printer SDK's type holder (com.zh.jqtek.JQ_TYPE): the nested types the
// command buffer takes.
package com.zh.jqtek;

public class JQ_TYPE {

	/** A horizontal line segment, from mmStartPoint to mmEndPoint in dots (8 dots = 1 mm). */
	public static class LINE_POINT {
		public int mmStartPoint;
		public int mmEndPoint;
	}

	public enum MODE_ALIGN {
		ALIGN_LEFT, ALIGN_CENTER
	}

	public enum MODE_ENLARGE {
		NORMAL, HEIGHT_DOUBLE
	}

	public enum BARCODE_1D_TYPE {
		CODE128
	}
}
