package com.zenrovik;

public final class R {
}
