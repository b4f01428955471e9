package com.ralvivan.demo.uhf;

import com.ralvivan.AppContext;
import com.ralvivan.stubs.UhfModuleAB;
import com.ralvivan.stubs.UhfModuleF;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.demo.uhf.util.DataTransfer;
import com.ralvivan.support.util.DevRoot;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * Runs the demo app from its launcher on an ST908 handheld, with the stand-in UHF module of the chosen model
 * attached under a fresh device root and the tags given, goes through the steps given and prints what each
 * screen shows. Started by the README's command (not part of the test suite):
 * <pre>
 * mvn -q test -Dtest=DemoApp -Ddemo.module=F -Ddemo.tags=300833B2DDD9014000000001,300833B2DDD9014000000002 \
 *     -Ddemo.steps="click:idActivity0ModelSelection_btnModuleF;click:idMain2Activity_glApps_inInventory;..."
 * </pre>
 * Steps, separated by ';': click:ID, type:ID=TEXT, choose:ID=POSITION (a spinner), ok (the dialog's OK),
 * menu:TITLE (an options menu item), scan (press and release the Scan key), back. ID is an R.id name; a view on
 * a dialog shown is found first. -Ddemo.device picks the handheld (ST908, whose Scan key exists, or ST917).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoApp {
    @Test
    public void run() throws Exception {
        System.setProperty(DevRoot.PROPERTY, Files.createTempDirectory("devroot").toString());
        ShadowBuild.setModel(System.getProperty("demo.device", "ST908"));
        String module = System.getProperty("demo.module", "F");
        List<UhfTag> tags = new ArrayList<>();
        int n = 0;
        for (String epc : System.getProperty("demo.tags", "300833B2DDD9014000000001").split(",")) {
            n++;
            tags.add(new UhfTag(DataTransfer.xGetBytes(epc), DataTransfer.xGetBytes("E2801100200000" + String.format("%02X", n)),
                    new byte[8], 0, 0));
        }
        String path = AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath();
        try (AutoCloseable attached = module.equals("F") ? new UhfModuleF(path, tags.toArray(new UhfTag[0]))
                : new UhfModuleAB(path, module.equals("B"), tags)) {
            DemoDriver app = new DemoDriver();
            print("start", app);
            for (String step : System.getProperty("demo.steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                String[] kv = step.split(":", 2);
                String arg = kv.length > 1 ? kv[1] : "";
                String[] field = arg.split("=", 2);
                switch (kv[0]) {
                    case "click":
                        app.click(arg);
                        break;
                    case "type":
                        app.type(field[0], field[1]);
                        break;
                    case "choose":
                        app.choose(field[0], Integer.parseInt(field[1]));
                        break;
                    case "back":
                        app.back();
                        break;
                    case "ok":
                        app.ok();
                        break;
                    case "menu":
                        app.menu(arg);
                        break;
                    case "scan":
                        app.scan().settle();
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step " + step);
                }
                print(step, app);
            }
        }
    }

    private static void print(String step, DemoDriver app) {
        System.out.println("== " + step);
        System.out.print(app.describe());
        for (String toast : app.newToasts()) {
            System.out.println("toast: " + toast);
        }
    }
}
