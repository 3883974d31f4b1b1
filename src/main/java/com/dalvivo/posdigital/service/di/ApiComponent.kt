/*
 * Dagger singleton component built from ApiModule and HardwareModule; it fills the injected fields
 * of the main service and both receivers.
 */
package com.dalvivo.posdigital.service.di

import com.dalvivo.posdigital.service.MainService
import com.dalvivo.posdigital.service.receiver.PaymentAppReceiver
import com.dalvivo.posdigital.service.receiver.StartServiceReceiver
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApiModule::class, HardwareModule::class])
interface ApiComponent {
    /**
     * Injected fields on the target are populated only when this is called on it.
     */
    fun inject(mainService: MainService)

    fun inject(paymentAppReceiver: PaymentAppReceiver)

    fun inject(startServiceReceiver: StartServiceReceiver)
}
