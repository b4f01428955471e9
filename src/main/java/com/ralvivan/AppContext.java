package com.ralvivan;

import android.os.Build;

import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;
import java.util.Set;

/**
 * The hardware context: the handheld model as android.os.Build.MODEL reports it, and the power
 * controller of that model, whose handles every driver obtains, powers and relinquishes through
 * getHandleProvider() and getBarcodeFunction().
 */
public final class AppContext {
    private static final String LOG_TAG = "AppContext";
    private static AppContext instance;

    private final Model model;
    private final PowerControlBase powerControl;

    private AppContext(Model model) {
        this.model = model;
        switch (model) {
            case ST917:
                powerControl = new DevicePowerController();
                break;
            case ST917Edition2:
                powerControl = new SystemControl();
                break;
            case ST908:
                powerControl = new Msm8916PowerControl();
                break;
            default:
                powerControl = null;
        }
    }

    /**
     * Built for the model Build.MODEL reports, and built again should the reported model change.
     */
    public static synchronized AppContext getInstance() {
        Model model = Model.of(Build.MODEL);
        if (instance == null || instance.model != model) {
            instance = new AppContext(model);
        }
        return instance;
    }

    public Model getModel() {
        return model;
    }

    public BarcodeFunction getBarcodeFunction() {
        return powerControl().getBarcodeFunction();
    }

    public HandleProvider getHandleProvider() {
        return powerControl().getHandleProvider();
    }

    /**
     * Logs that the running model lacks what was asked for; the caller then throws.
     */
    public void reportUnsupported() {
        DebugLog.warn(LOG_TAG, "not supported on ", model);
    }

    private PowerControlBase powerControl() {
        if (powerControl == null) {
            reportUnsupported();
            throw new UnsupportedOperationException("no power control on " + model);
        }
        return powerControl;
    }

    public enum Model {
        ST307, ST306B, ST317, ST907, ST327, ST917, ST917Edition2, ST908, Unknown;

        static Model of(String name) {
            for (Model model : values()) {
                if (model.name().equals(name)) {
                    return model;
                }
            }
            return Unknown;
        }
    }

    public enum PowerType {
        Barcode, FingerPrint, Lf, Uhf, FarIr, Printer, Rs485, InfraredThermometer
    }

    /**
     * What every powered function offers. obtainOrCollision returns the functions that keep it
     * from being obtained, so an empty set means it is now held here.
     */
    public interface Handle {
        Set<PowerType> obtainOrCollision();

        boolean isObtainedHere();

        void relinquish();

        void powerOff();
    }

    public interface BuildModeHolder<M> {
        M getBuildMode();

        void setBuildMode(M buildMode) throws IOException;

        boolean isBuildModeSet();
    }

    public interface BarcodeFunction extends Handle {
        String getDevicePath();

        int getBaudRate();

        void powerOn();

        void stopUart();

        void startUart();

        BarcodeAdapter getAdapter();

        interface BarcodeAdapter {
            BarcodeModel getModel();

            void setModel(BarcodeModel barcodeModel) throws IOException;

            boolean isModelSet();

            void clearModel();
        }

        enum BarcodeModel {
            MotorolaSE655, MotorolaSE955, HoneywellN4313, HoneywellN3680, NewLandEm3070, NewLandEm3096,
            MindeouE966, ZebraEm1350, ZebraSE4710, TriggedByPin, St908NoSelected
        }
    }

    /**
     * The handles of the model's functions; a model without printer, RS-485 or IR thermometer
     * throws UnsupportedOperationException for them.
     */
    public interface HandleProvider {
        UhfHandle getUhfHandle();

        LfHandle getLfHandle();

        FarIrHandle getFarIrHandle();

        FingerPrintHandle getFingerPrintHandle();

        default PrinterHandle getPrinterHandle() {
            throw new UnsupportedOperationException("no printer on this model");
        }

        default Rs485Handle getRs485Handle() {
            throw new UnsupportedOperationException("no RS-485 on this model");
        }

        default InfraredThermometerHandle getInfraredThermometerHandle() {
            throw new UnsupportedOperationException("no IR thermometer on this model");
        }

        interface UhfHandle extends Handle {
            String getDevicePath();

            void powerOn();

            UhfBuildModeHolder getBuildModeHolder();

            enum UhfBuildMode {
                DefaultAsBuildOut, BuildIn
            }

            interface UhfBuildModeHolder extends BuildModeHolder<UhfBuildMode> {
            }
        }

        interface LfHandle extends Handle {
            String getDevicePath();

            void powerOn(TransceiverModel transceiverModel);

            LfBuildModeHolder getBuildModeHolder();

            enum LfBuildMode {
                DefaultAsBuildIn, BuildOut
            }

            enum TransceiverModel {
                TransceiverModelA, TransceiverModelB, TransceiverModelB2, TransceiverModelC, TransceiverModelD
            }

            interface LfBuildModeHolder extends BuildModeHolder<LfBuildMode> {
            }
        }

        interface FarIrHandle extends Handle {
            SerialPort.Config getSerialPortConfig();

            void powerOn();

            FarIrBuildModeHolder getBuildModeHolder();

            enum FarIrBuildMode {
                DefaultAsBuildOut, DefaultAsBuildIn, JacketAsFarIrWithRs485
            }

            interface FarIrBuildModeHolder extends BuildModeHolder<FarIrBuildMode> {
            }
        }

        interface FingerPrintHandle extends Handle {
            SerialPort.Config getSerialPortConfig();

            void powerOn();
        }

        interface PrinterHandle extends Handle {
            SerialPort.Config getSerialPortConfig();

            void powerOn();
        }

        interface Rs485Handle extends Handle {
            String getDevicePath();

            void powerOn();

            Rs485BuildModeHolder getBuildModeHolder();

            enum Rs485BuildMode {
                DefaultAsNon, JacketAsFarIrWithRs485
            }

            interface Rs485BuildModeHolder extends BuildModeHolder<Rs485BuildMode> {
            }
        }

        interface InfraredThermometerHandle extends Handle {
            String getDevicePath();

            void powerOn();

            InfraredThermometerBuildModeHolder getBuildModeHolder();

            enum InfraredThermometerBuildMode {
                DefaultAsJacketAsInfraredThermometerInRs485Place
            }

            interface InfraredThermometerBuildModeHolder extends BuildModeHolder<InfraredThermometerBuildMode> {
            }
        }
    }
}
