package com.torronor;

import com.torronor.api.AddonContext;
import com.torronor.api.TorroNorAddon;

import net.kyori.adventure.text.Component;

/** An addon that the tests pack into a jar in addons/. */
public final class TestAddon implements TorroNorAddon {

    @Override
    public void onEnable(AddonContext context) {
        context.placeholder("tester_value", (player, arg) -> "from the addon")
                .subcommand("echo", "", "Says its words back", (sender, args) -> sender.sendMessage(Component.text("echo " + String.join(" ", args))));
    }
}
