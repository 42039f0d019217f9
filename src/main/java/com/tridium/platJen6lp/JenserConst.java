package com.tridium.platJen6lp;

public interface JenserConst
{
  /* Jenser socket protocol defines */
  public static final int JSP_TYPE_IP         = 0x01; /* IP packet */
  public static final int JSP_TYPE_MSTP       = 0x02; /* BACnet MS/TP packet */
  /**
   * Transmit and receive 802.15.4 frames use separate type codes.
   */
  public static final int JSP_TYPE_15_4_TX    = 0x03; /* 802.15.4 frame for transmit  */
  public static final int JSP_TYPE_DEBUG      = 0x04; /* debug message for coordinator node */
  public static final int JSP_TYPE_CODE       = 0x05; /* code download */
  public static final int JSP_TYPE_JIP_GW     = 0x06; /* control message for JenNet-IP interface */
  public static final int JSP_TYPE_TEST       = 0x07; /* test message for JennetIP */
  public static final int JSP_TYPE_15_4_RX    = 0x08; /* received 802.15.4 frame */
  public static final int JSP_TYPE_CONTROL    = 0x09; // "control device"
  public static final int JSP_TYPE_UNS_CTRL   = 0x0A; // "unsctrl device"

  /**
   * Valid types run from FIRST to LAST inclusive, 0x01 to 0x0A.
   */
  public static final int JSP_TYPE_FIRST      =  JSP_TYPE_IP;
  public static final int JSP_TYPE_LAST       =  JSP_TYPE_UNS_CTRL;

  /**
   * This maximum is larger than the 256-byte buffers the daemon adapter reads into.
   */
  public static final int JSP_MAX_FRAME_LENGTH = 1280;   /* maximum frame size */
}
