/*
 * Provides a shared vocabulary of video format constants: frame rates with numeric values, a rate
 * adjustment factor, display names for each format, and enums for width, height, frame aspect,
 * pixel aspect, scan mode, pixel format and dual link. Two plain holder classes group a format's
 * properties with a frame rate description. Each enum except FrameRate ends with a _MAX member
 * placed after its real values. No method here links the name strings, enums and holder classes to
 * one another.
 */
package com.fensabex.core.lib;

public class VideoFormat {

	public static enum FrameRate
	{
		/**
		 * Each constant keeps its rate as a double returned by get(). The fractional rates are
		 * stored as two-decimal values such as 23.98 and 29.97.
		 */
		FR_2398(23.98),
		FR_24(24.00),
		FR_25(25.00),
		FR_2997(29.97),
		FR_30(30.00),
		FR_50(50.00),
		FR_5994(59.94),
		FR_60(60.00);

		private final double frameRate;
		
		private FrameRate(double _frameRate)
		{
			frameRate = _frameRate;
		}
		
		public double get()
		{
			return frameRate;
		}
	}
	
	
	
	/**
	 * A ratio just below one. Multiplying 30 by it gives about 29.97, and 60 by it gives about
	 * 59.94, matching FR_2997 and FR_5994.
	 */
	public static final double FrameRate_NTSC_ADJUST = 0.999000999000999;
	
	/* frame rate definitions */
	public class FrameRateDescription
	{
		/**
		 * These are package-private fields with no constructor or accessors. Because the class is
		 * an inner, non-static class, an instance needs an enclosing VideoFormat, as in new
		 * VideoFormat().new FrameRateDescription().
		 */
		long integerFrameRate;
		double doubleFrameRate;
		long scaleFrameRate;
		boolean isDropFrame;
		long defaultInterlace;
		String shortName;
		String longName;
	};
	
	/* video formats */
	
	public static final String VF_525i2398_8Bit_Name = "525i23.98 8 Bit";
	/**
	 * The names follow a fixed pattern: line count, scan letter (i, p or PsF), rate, optional DV
	 * or HDV tag, then the pixel format, which is 8 Bit, 10 Bit or RGBA.
	 */
	public static final String VF_525i2398_10Bit_Name = "525i23.98 10 Bit";
	public static final String VF_525i2398_RGBA_Name = "525i23.98 RGBA";
	
	public static final String VF_525i2997_8Bit_Name = "525i29.97 8 Bit";
	public static final String VF_525i2997_10Bit_Name = "525i29.97 10 Bit";
	public static final String VF_525i2997_RGBA_Name = "525i29.97 RGBA";
	
	public static final String VF_525i2997_DV_8Bit_Name = "525i29.97 DV 8 Bit";
	public static final String VF_525i2997_DV_10Bit_Name = "525i29.97 DV 10 Bit";
	public static final String VF_525i2997_DV_RGBA_Name = "525i29.97 DV RGBA";
	
	public static final String VF_625i25_8Bit_Name = "625i25 8 Bit";
	public static final String VF_625i25_10Bit_Name = "625i25 10 Bit";
	public static final String VF_625i25_RGBA_Name = "625i25 RGBA";
	
	public static final String VF_625i25_DV_8Bit_Name = "625i25 DV 8 Bit";
	public static final String VF_625i25_DV_10Bit_Name = "625i25 DV 10 Bit";
	public static final String VF_625i25_DV_RGBA_Name = "625i25 DV RGBA";
	
	public static final String VF_720p2398_8Bit_Name = "720p23.98 8 Bit";
	public static final String VF_720p2398_10Bit_Name = "720p23.98 10 Bit";
	public static final String VF_720p2398_RGBA_Name = "720p23.98 RGBA";
	
	public static final String VF_720p50_8Bit_Name = "720p50 8 Bit";
	public static final String VF_720p50_10Bit_Name = "720p50 10 Bit";
	public static final String VF_720p50_RGBA_Name = "720p50 RGBA";
	
	public static final String VF_720p5994_8Bit_Name = "720p59.94 8 Bit";
	public static final String VF_720p5994_10Bit_Name = "720p59.94 10 Bit";
	public static final String VF_720p5994_RGBA_Name = "720p59.94 RGBA";
	
	public static final String VF_720p60_8Bit_Name = "720p60 8 Bit";
	public static final String VF_720p60_10Bit_Name = "720p60 10 Bit";
	public static final String VF_720p60_RGBA_Name = "720p60 RGBA";
	
	
	public static final String VF_1080i25_8Bit_Name = "1080i25 8 Bit";
	public static final String VF_1080i25_10Bit_Name = "1080i25 10 Bit";
	public static final String VF_1080i25_RGBA_Name = "1080i25 RGBA";
	
	public static final String VF_1080i25_HDV_8Bit_Name = "1080i25 HDV 8 Bit";
	public static final String VF_1080i25_HDV_10Bit_Name = "1080i25 HDV 10 Bit";
	public static final String VF_1080i25_HDV_RGBA_Name = "1080i25 HDV RGBA";
	
	public static final String VF_1080i2997_8Bit_Name = "1080i29.97 8 Bit";
	public static final String VF_1080i2997_10Bit_Name = "1080i29.97 10 Bit";
	public static final String VF_1080i2997_RGBA_Name = "1080i29.97 RGBA";
	
	public static final String VF_1080i2997_HDV_8Bit_Name = "1080i29.97 HDV 8 Bit";
	public static final String VF_1080i2997_HDV_10Bit_Name = "1080i29.97 HDV 10 Bit";
	public static final String VF_1080i2997_HDV_RGBA_Name = "1080i29.97 HDV RGBA";
	
	public static final String VF_1080i30_8Bit_Name = "1080i30 8 Bit";
	public static final String VF_1080i30_10Bit_Name = "1080i30 10 Bit";
	public static final String VF_1080i30_RGBA_Name = "1080i30 RGBA";
	
	public static final String VF_1080i30_HDV_8Bit_Name = "1080i30 HDV 8 Bit";
	public static final String VF_1080i30_HDV_10Bit_Name = "1080i30 HDV 10 Bit";
	public static final String VF_1080i30_HDV_RGBA_Name = "1080i30 HDV RGBA";
	
	public static final String VF_1080psf2398_8Bit_Name = "1080PsF23.98 8 Bit";
	public static final String VF_1080psf2398_10Bit_Name = "1080PsF23.98 10 Bit";
	public static final String VF_1080psf2398_RGBA_Name = "1080PsF23.98 RGBA";
	
	public static final String VF_1080psf24_8Bit_Name = "1080PsF24 8 Bit";
	public static final String VF_1080psf24_10Bit_Name = "1080PsF24 10 Bit";
	public static final String VF_1080psf24_RGBA_Name = "1080PsF24 RGBA";
	
	public static final String VF_1080p2398_8Bit_Name = "1080p23.98 8 Bit";
	public static final String VF_1080p2398_10Bit_Name = "1080p23.98 10 Bit";
	public static final String VF_1080p2398_RGBA_Name = "1080p23.98 RGBA";
	
	public static final String VF_1080p24_8Bit_Name = "1080p24 8 Bit";
	public static final String VF_1080p24_10Bit_Name = "1080p24 10 Bit";
	public static final String VF_1080p24_RGBA_Name = "1080p24 RGBA";
	
	public static final String VF_1080p50a_8Bit_Name = "1080p50a 8 Bit";
	public static final String VF_1080p50a_10Bit_Name = "1080p50a 10 Bit";
	public static final String VF_1080p50a_RGBA_Name = "1080p50a RGBA";
	
	public static final String VF_1080p5994a_8Bit_Name = "1080p59.94a 8 Bit";
	public static final String VF_1080p5994a_10Bit_Name = "1080p59.94a 10 Bit";
	public static final String VF_1080p5994a_RGBA_Name = "1080p59.94a RGBA";
	
	public static final String VF_1080p60a_8Bit_Name = "1080p60a 8 Bit";
	public static final String VF_1080p60a_10Bit_Name = "1080p60a 10 Bit";
	public static final String VF_1080p60a_RGBA_Name = "1080p60a RGBA";
	
	public static final String VF_1080p50b_8Bit_Name = "1080p50b 8 Bit";
	public static final String VF_1080p50b_10Bit_Name = "1080p50b 10 Bit";
	public static final String VF_1080p50b_RGBA_Name = "1080p50b RGBA";
	
	public static final String VF_1080p5994b_8Bit_Name = "1080p59.94b 8 Bit";
	public static final String VF_1080p5994b_10Bit_Name = "1080p59.94b 10 Bit";
	public static final String VF_1080p5994b_RGBA_Name = "1080p59.94b RGBA";
	
	public static final String VF_1080p60b_8Bit_Name = "1080p60b 8 Bit";
	public static final String VF_1080p60b_10Bit_Name = "1080p60b 10 Bit";
	public static final String VF_1080p60b_RGBA_Name = "1080p60b RGBA";
	
	public static enum VideoFormatWidth
	{
		/**
		 * VideoFormatWidth_MAX comes after the six widths, so its ordinal, 6, equals the number of
		 * real widths. The same holds for each _MAX member below.
		 */
		VFW_704,
	    VFW_720,
	    VFW_1024,
	    VFW_1280,
	    VFW_1440,
	    VFW_1920,
	    VideoFormatWidth_MAX
	}
	
	public static enum VideoFormatHeight
	{
	    VFH_480,
	    VFH_486,
	    VFH_576,
	    VFH_720,
	    VFH_1080,
	    VideoFormatHeight_MAX
	}
	
	public static enum VideoFormatFrameAspect
	{
	    VFFA_4_3,
	    VFFA_16_9,
	    VideoFormatFrameAspect_MAX
	}
	
	public static enum PixelAspect
	{
	    /**
	     * Each name gives a ratio as PA_numerator_denominator, so PA_16_15 is 16:15. There are
	     * twelve ratios before PixelAspect_MAX.
	     */
	    PA_1_1,
	    PA_4_3,
	    PA_16_15,
	    PA_12_11,
	    PA_8_9,
	    PA_10_11,
	    PA_64_45,
	    PA_16_11,
	    PA_32_27,
	    PA_40_33,
	    PA_3_2,
	    PA_59_54,
	    PixelAspect_MAX
	}
	
	public static enum	InterlaceMode
	{
	    UpperField,
	    LowerField,
	    Progressive,
	    /**
	     * ProgressiveSF sits alongside the PsF entries in the format names above.
	     */
	    ProgressiveSF,
	    InterlaceMode_MAX
	}
	
	public static enum PixelFormat
	{
	    YUV8Bit,
	    YUV10Bit,
	    RGBA,
	    PixelFormat_MAX
	}
	
	public static enum DualLink
	{
	    DualLink_NA,
	    DualLink_A,
	    DualLink_B,
	    DualLink_MAX
	}
	
	/**
	 * Like FrameRateDescription, this is an inner, non-static class with package-private fields,
	 * so creating one needs an enclosing VideoFormat instance.
	 */
	public class VideoFormatDescription
	{
		
		String name;
	    long nativeWidth,
	    nativeHeight,
	    displayWidth,
	    displayHeight;
	    long frameAspect;
	    long pixelAspect;
	    /**
	     * The aspect, format, scan and rate properties are declared as long, not as the enum types
	     * above, so nothing in the type system restricts their values.
	     */
	    long pixelFormat;
	    long pixelHSpacing,
	    pixelVSpacing,
	    cleanApertureWidthN,
	    cleanApertureWidthD,
	    cleanApertureHeightN,
	    cleanApertureHeightD;
	    long interlaceMode;
	    long frameRate;
	    long sdiDualLink;
	    
	    /**
	     * Holds a reference to a FrameRateDescription alongside the frameRate field.
	     */
	    FrameRateDescription frameRateDesc;
	}
	
	
	
}
