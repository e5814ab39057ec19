package cn.pelbedex.ndklibrary;

public final class R {
    private R() {}
}
