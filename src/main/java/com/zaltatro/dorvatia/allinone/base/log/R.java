package com.zaltatro.dorvatia.allinone.base.log;

public final class R {
}
