/*
 * Maps each hardware key to the key code it produces on each supported device model, and back
 * again. Every constant stores one nullable code per model column. getKeycode picks the column for
 * the model reported by AppContext, and fromKeycode scans the constants for one whose current code
 * matches.
 */
package com.ralvivan;

/**
 * 硬件按键码枚举（根据已适配的S系列来）
 */
public enum KeyCode {
    Scan(212, 221, null, 235, null, 224),
    F1(131, 131, 222, null, 131, 131),
    F2(132, 132, 221, null, 132, 132),
    F3(158, 158, null, null, null, null),
    Rfid(213, 222, null, 236, null, null);

    private final Integer code307;
    private final Integer code317;
    private final Integer code907;
    private final Integer code327;
    private final Integer code917;
    private final Integer code908;

    /**
     * The second argument fills code317 and the fourth fills code327, so the table columns read
     * 307, 317, 907, 327, 917, 908.
     */
    KeyCode(Integer keycode307, Integer keycode308317, Integer keycode907, Integer keycode327, Integer keycode917, Integer keycode908) {
        this.code307 = keycode307;
        this.code317 = keycode308317;
        this.code907 = keycode907;
        this.code327 = keycode327;
        this.code917 = keycode917;
        this.code908 = keycode908;
    }

    /**
     * 获取按键码
     *
     * @return 无法获取返回null
     */
    public Integer getKeycode() {
        Integer result;
        // ST306B shares the 307 column, ST917Edition2 shares the 917 column, and Unknown uses the
        // 908 column. For example, Scan gives 221 on ST317 and 224 on ST908, while F3 gives null
        // on ST908.
        switch (AppContext.getInstance().getModel()) {
            case ST307:
            case ST306B:
                result = code307;
                break;
            case ST317:
                result = code317;
                break;
            case ST907:
                result = code907;
                break;
            case ST327:
                result = code327;
                break;
            case ST917:
            case ST917Edition2:
                result = code917;
                break;
            case ST908:
            case Unknown:
                result = code908;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * 是否有该硬件keycode（根据当前型号判断）
     *
     * @return 无法获取返回false
     */
    public boolean hasKeycode() {
        return getKeycode() != null;
    }

    /**
     * 是同按键码获取按键
     *
     * @param keycode 按键码
     * @return 未发现KeyCode返回null
     */
    public static KeyCode fromKeycode(int keycode) {
        for (KeyCode e : KeyCode.values()) {
            // hasKeycode keeps a null code from being unboxed. The first match in declaration
            // order wins, so 221 gives Scan on ST317 but F2 on ST907, where Scan has no code.
            if (e.hasKeycode() && e.getKeycode() == keycode) {
                return e;
            }
        }
        return null;
    }
}
