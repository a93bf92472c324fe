/*
 * Turns a stored per-player god-mode flag on, off or over, and can clear or list it for every
 * player the server has seen. All reads and writes go through PlayerDataStorage, whose isGodMode
 * returns a future. So each action runs inside a completion callback, and messages are sent only
 * after the stored value is known. The clear and list subcommands start one lookup per offline
 * player and join them with allOf before reporting.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.BooleanArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GodModeCommand extends ToggleableCommand {
	/**
	 * Shared store of the god-mode flag per UUID, used by the root command and both subcommands.
	 */
	private final PlayerDataStorage playerDataStorage;

	public GodModeCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
		super(plugin, "godmode", "utility");
		this.withPermission("lodestone.bookshelf.commands.utility.godmode");
		this.withAliases("god");

		this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
		this.withOptionalArguments(new BooleanArgument("state"));
		this.executes(this::executeCommand);

		this.playerDataStorage = playerDataStorage;

		// Looks up every offline player and switches the flag off only where it is set, counting
		// how many changed.
		this.withSubcommand(new CommandAPICommand("clear")
				.executes((sender, args) -> {
					// An AtomicInteger is used because the thenAccept callbacks may complete on
					// other threads and increment concurrently.
					AtomicInteger count = new AtomicInteger();
					List<CompletableFuture<Void>> futures = new ArrayList<>();
					for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
						CompletableFuture<Void> future = playerDataStorage.isGodMode(offline.getUniqueId())
								.thenAccept(value -> {
									if (value) {
										playerDataStorage.setGodMode(offline.getUniqueId(), false);
										count.getAndIncrement();
									}
								});
						futures.add(future);
					}
					// The summary waits until every lookup has finished; with no offline players,
					// allOf completes at once and reports 0.
					CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
							.thenRun(() -> sender.sendMessage(MiniMessageHelper.deserialize("Disabled god mode for <yellow>" + count.get() + "</yellow> players.")));
				}));

		this.withSubcommand(new CommandAPICommand("list")
				.executes((sender, args) -> {
					// The synchronized list guards against concurrent adds from callbacks
					// finishing on different threads, so names appear in completion order.
					List<String> enabled = Collections.synchronizedList(new ArrayList<>());
					List<CompletableFuture<Void>> futures = new ArrayList<>();
					for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
						CompletableFuture<Void> future = playerDataStorage.isGodMode(offline.getUniqueId())
								.thenAccept(value -> {
									if (value) {
										// An offline player with no known name is listed by UUID
										// instead.
										enabled.add(offline.getName() != null ? offline.getName() : offline.getUniqueId().toString());
									}
								});
						futures.add(future);
					}
					CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
							.thenRun(() -> {
								if (enabled.isEmpty()) {
									sender.sendMessage(MiniMessageHelper.deserialize("<yellow>No players have god mode enabled."));
								} else {
									sender.sendMessage(MiniMessageHelper.deserialize("Players with god mode enabled: <yellow>" + String.join(", ", enabled)));
								}
							});
				}));
	}

	/**
	 * With no targets, acts on the sender: it sets the state when the boolean is given and toggles
	 * it otherwise, and the console is refused. With targets, it applies the same choice to each
	 * player, marking the run as mass when more than one player matched.
	 */
	public void executeCommand(CommandSender sender, CommandArguments args) {
		Collection<Player> players = (Collection<Player>) args.get("targets");
		Optional<Boolean> state = args.getOptionalUnchecked("state");
		if (players == null) {
			if (state.isPresent()) {
				if (sender instanceof Player) {
					this.setGodMode(sender, ((Player) sender),
							state.get(), false);
				} else {
					sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
				}
			} else {
				if (sender instanceof Player) {
					this.toggleGodMode(sender, ((Player) sender));
				} else {
					sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
				}
			}
		} else {
			players.forEach(p -> {
				if (state.isPresent()) {
					// For example, "/god @a true" with three players online passes mass = true, so
					// players already enabled produce no notice.
					setGodMode(sender, p, state.get(), players.size() > 1);
				} else {
					toggleGodMode(sender, p);
				}
			});
		}

	}

	/**
	 * Reads the current flag, writes its inverse and reports the new state; the write and message
	 * happen only once the read future completes.
	 */
	public void toggleGodMode(CommandSender sender, Player target) {
		UUID uuid = target.getUniqueId();
		playerDataStorage.isGodMode(uuid).thenAccept(value -> {
			boolean enabled = !value;
			playerDataStorage.setGodMode(uuid, enabled);
			sender.sendMessage(MiniMessageHelper.deserialize(String.format(
					enabled
							? "God mode has been enabled for %s!"
							: "God mode has been disabled for %s!", target.getName())));
		});
	}

	/**
	 * Writes only when the stored value differs from the requested state, so repeated calls with
	 * the same state cause no write and only an "already" notice, unless mass is set.
	 */
	public void setGodMode(CommandSender sender, Player target, boolean state, boolean mass) {
		UUID uuid = target.getUniqueId();
		playerDataStorage.isGodMode(uuid).thenAccept(enabled -> {
			if (state) {
				if (enabled) {
					// Suppress "already" notices when applying to several players at once
					if (!mass)
						sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s already has god mode enabled", target.getName())));
				} else {
					playerDataStorage.setGodMode(uuid, true);
					sender.sendMessage(MiniMessageHelper.deserialize(String.format("God mode has been enabled for %s!", target.getName())));
				}
			} else {
				if (enabled) {
					playerDataStorage.setGodMode(uuid, false);
					sender.sendMessage(MiniMessageHelper.deserialize(String.format("God mode has been disabled for %s!", target.getName())));
				} else {
					if (!mass)
						sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s already has god mode disabled", target.getName())));
				}
			}
		});
	}
}
