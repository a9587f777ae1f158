/*
 * Holds the custom permission names declared for this app's package as string constants, so code
 * can refer to them without retyping the strings. Each name is the package prefix plus
 * ".permission." and a suffix; the two exceptions insert an extra segment before "permission".
 */
package com.galvotor.island.ohanacn;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.galvotor.island.ohanacn.permission.JPUSH_MESSAGE";
    public static final String KW_SDK_BROADCAST = "com.galvotor.island.ohanacn.permission.KW_SDK_BROADCAST";
    /**
     * Unlike the others, this name has an "openadsdk" segment after the package prefix.
     */
    public static final String TT_PANGOLIN = "com.galvotor.island.ohanacn.openadsdk.permission.TT_PANGOLIN";
    public static final String C2D_MESSAGE = "com.galvotor.island.ohanacn.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.galvotor.island.ohanacn.push.permission.MESSAGE";
    public static final String PROCESS_PUSH_MSG = "com.galvotor.island.ohanacn.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.galvotor.island.ohanacn.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.galvotor.island.ohanacn.permission.PUSH_WRITE_PROVIDER";
    public static final String MIPUSH_RECEIVE = "com.galvotor.island.ohanacn.permission.MIPUSH_RECEIVE";
  }
}
