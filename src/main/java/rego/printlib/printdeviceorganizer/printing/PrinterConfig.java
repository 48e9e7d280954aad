/*
 * Loads a printer model's configuration entries once, at construction, and answers capability
 * questions by testing whether a token occurs in the interface, graphic or check entry.
 * PrinterController builds one per controller and consults it to choose a connection type, graphic
 * encoding and verification scheme.
 */
package rego.printlib.printdeviceorganizer.printing;

import rego.printlib.settings.PrinterSettings;
import rego.printlib.settings.SettingType;

final class PrinterConfig {
    private String interfaceValue;
    private String graphicValue;
    private String checkValue;
    /**
     * Left public because PrinterController.startLabel splits it on a comma into width and height
     * stretch factors.
     */
    public String stretchValue;

    public PrinterConfig(PrinterController owner) {
        PrinterSettings sf = new PrinterSettings();
        sf.type = SettingType.PT_CONFIG;
        sf.getValue(owner.printerModel, "pagewidth");
        sf.getValue(owner.printerModel, "pagemode");
        sf.getValue(owner.printerModel, "paper");

        interfaceValue = sf.getValue(owner.printerModel, "interface");
        graphicValue = sf.getValue(owner.printerModel, "praphic");
        checkValue = sf.getValue(owner.printerModel, "check");
        stretchValue = sf.getValue(owner.printerModel, "stretch");
    }

    public final boolean hasInterface(String connection) {
        boolean checkSucceeded = false;
        // Substring test: a token matches anywhere in the entry, e.g. "usb" inside
        // "bluetooth,usb".
        if (interfaceValue.contains(connection)) checkSucceeded = true;
        return checkSucceeded;
    }

    public final boolean hasGraphic(String connection) {
        boolean checkSucceeded = false;
        if (graphicValue.contains(connection)) checkSucceeded = true;
        return checkSucceeded;
    }

    public final boolean hasCheck(String connection) {
        boolean checkSucceeded = false;
        if (checkValue.contains(connection)) checkSucceeded = true;
        return checkSucceeded;
    }
}
