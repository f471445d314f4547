/*
 * URL resolver given to every client builder; resolve passes each URL straight to
 * DefaultUrlResolver.
 */
package com.zaltatro.dorvatia.core.common.http;

import com.zaltatro.dorvatia.allinone.base.net.proxy.DefaultUrlResolver;

public class FxParser extends DefaultUrlResolver {

    public FxParser() {
        super();
    }

    @Override
    public String resolve(String originalUrl) {
        return super.resolve(originalUrl);
    }
}
