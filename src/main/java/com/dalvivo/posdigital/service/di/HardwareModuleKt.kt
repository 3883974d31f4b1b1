/*
 * Defines a file-private constant holding the unknown-device error text.
 */
@file:JvmName("HardwareModuleKt")

package com.dalvivo.posdigital.service.di

private const val UNKNOWN_DEVICE = "Unknown device!"
