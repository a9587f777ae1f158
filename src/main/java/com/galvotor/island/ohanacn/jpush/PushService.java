/*
 * Empty subclass of the JPush JCommonService that inherits all of its behavior unchanged.
 */
package com.galvotor.island.ohanacn.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
