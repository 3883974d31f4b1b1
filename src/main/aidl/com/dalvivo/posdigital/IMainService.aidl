package com.dalvivo.posdigital;

import com.dalvivo.posdigital.card.ICardService;
import com.dalvivo.posdigital.mifare.IMifareService;
import com.dalvivo.posdigital.printer.IPrinterService;
import com.dalvivo.posdigital.led.ILedService;
import com.dalvivo.posdigital.camera.ICameraService;
import com.dalvivo.posdigital.beeper.IBeeperService;
import com.dalvivo.posdigital.info.IInfoService;
import com.dalvivo.posdigital.stat.IStatService;

interface IMainService {
    ICardService getCard();
    IMifareService getMifare();
    IPrinterService getPrinter();
    ILedService getLed();
    ICameraService getCamera();
    IBeeperService getBeeper();
    IInfoService getInfo();
    IStatService getStatistic();
}
