/*
 * Wires the order list, order detail and settings screens into one NavHost driven by a single
 * controller. Taps on the list push a route, and both other screens return by popping the back
 * stack, so the list always stays underneath them.
 */
package com.lanmedex.miorders

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lanmedex.miorders.ui.orders.OrderDetailScreen
import com.lanmedex.miorders.ui.orders.OrderListScreen
import com.lanmedex.miorders.ui.settings.SettingsScreen

/**
 * The app's screens: the order list first, an order's detail ("order/{orderId}", read by
 * OrderDetailViewModel from its SavedStateHandle) and the settings.
 */
@Composable
fun NavGraph() {
    // Remembered so the same controller and back stack survive recomposition.
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = "orders") {
        composable("orders") {
            OrderListScreen(
                onOrderClick = { id -> navController.navigate("order/$id") },
                onSettingsClick = { navController.navigate("settings") }
            )
        }
        // The id is declared as a string argument and parsed here: a missing or non-numeric
        // segment, such as order/abc, passes 0 to the screen.
        composable(
            "order/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.StringType })
        ) { entry ->
            OrderDetailScreen(
                orderId = entry.arguments?.getString("orderId")?.toLongOrNull() ?: 0L,
                onBack = { navController.popBackStack() }
            )
        }
        composable("settings") {
            SettingsScreen(onBack = { navController.popBackStack() })
        }
    }
}
