/*
 * Shared static holder, through a companion object, for the Dagger component and three nullable
 * device handles: a Pinpad and two unrelated BC types. Setters store the reference as given, so a
 * getter returning null means nothing was set.
 */
package com.dalvivo.posdigital.service.di

import br.com.dranomex.bc.BC
import com.alnolix.lar.bc.Pinpad

class ApiContext {
    companion object{
        /**
         * Reading this before assignment throws UninitializedPropertyAccessException.
         */
        lateinit var component: ApiComponent

        private var pp: Pinpad? = null
        fun getPp(): Pinpad?{
            return pp
        }
        fun setPp(value: Pinpad?){
            pp = value
        }

        private var bcNewland: BC? = null
        fun getBcNewland(): BC?{
            return bcNewland
        }
        fun setBcNewland(value: BC?){
            bcNewland = value
        }

        private var bcSunmi: com.dalvivo.bcgetnetinterfaces.interfaces.BC? = null
        fun getBcSunmi(): com.dalvivo.bcgetnetinterfaces.interfaces.BC?{
            return bcSunmi
        }
        fun setBcSunmi(value: com.dalvivo.bcgetnetinterfaces.interfaces.BC?){
            bcSunmi = value
        }
    }
}
