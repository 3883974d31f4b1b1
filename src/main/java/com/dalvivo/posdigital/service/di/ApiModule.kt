/*
 * Dagger module that binds Context to the Application given at construction and takes
 * PackageManager from that Context, so both come from one application.
 */
package com.dalvivo.posdigital.service.di

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import dagger.Module
import dagger.Provides

/**
 * Gives the graph the application's Context and its PackageManager.
 */
@Module
class ApiModule(private val application: Application) {

    @Provides
    internal fun providesContext(): Context = application

    @Provides
    internal fun providesPackageManager(context: Context): PackageManager = context.packageManager
}
