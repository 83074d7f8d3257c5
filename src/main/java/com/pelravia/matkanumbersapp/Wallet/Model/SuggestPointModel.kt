/*
 * Holds a single points value as text, with no parsing or checks.
 */
package com.pelravia.matkanumbersapp.Wallet.Model

class SuggestPointModel(val points: String)
