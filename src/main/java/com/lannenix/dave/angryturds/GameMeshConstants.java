package com.lannenix.dave.angryturds;

// Lookup tables by object type, which is the object's index in Global.CreateGameMeshes (0 to 53).
public class GameMeshConstants
{
	// Editor strip: -1 places the turd start, 0 erases, then each type GetEditorDaveObject makes.
	int[] editor_objects = { -1, 0, 2, 6, 18, 19, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33,
			37, 38, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50 };

	// Falls when the square below empties, and the editor props it on a brick.
	boolean[] fallable_objs = {
		false, false, false, false, false, false,		// 0-5 back, crust, stars
		true, true, true, true, true, true, true, true, true, true, true, true,		// 6-17 fruit
		false, false, false, false, true, false, false,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		true, false, true, true, true, false, false, false,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		false, false, false, false, true, true, true, true, true, true,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		false, false, false, false, false, false, false, false, false, false, false		// 43-53 mushrooms, backdrop
	};

	// Solid squares: the turd rests on them and stops against them, and the demo sets things on them.
	boolean[] blocked_objs = {
		false, true, false, false, false, false,		// 0-5 back, crust, stars
		false, false, false, false, false, false, false, false, false, false, false, false,		// 6-17 fruit
		true, true, true, true, true, false, true,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		true, true, false, true, false, false, true, false,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		true, true, true, true, false, true, true, true, true, true,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		false, false, false, false, false, false, false, false, false, false, false		// 43-53 mushrooms, backdrop
	};
	boolean[] platform_objs = blocked_objs;

	// Floors a maggot walks on: the solid squares and the grate.
	boolean[] supportmaggot_objs = {
		false, true, false, false, false, false,		// 0-5 back, crust, stars
		false, false, false, false, false, false, false, false, false, false, false, false,		// 6-17 fruit
		true, true, true, true, true, true, true,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		true, true, false, true, false, false, true, false,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		true, true, true, true, false, true, true, true, true, true,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		false, false, false, false, false, false, false, false, false, false, false		// 43-53 mushrooms, backdrop
	};

	// Fixed walls the tilted turd rolls up and down; not the objects that fall or are pushed.
	boolean[] rollupdown_objs = {
		false, true, false, false, false, false,		// 0-5 back, crust, stars
		false, false, false, false, false, false, false, false, false, false, false, false,		// 6-17 fruit
		true, true, true, true, false, false, true,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		false, true, false, false, false, false, true, false,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		true, true, true, true, false, false, false, false, false, false,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		false, false, false, false, false, false, false, false, false, false, false		// 43-53 mushrooms, backdrop
	};

	// The liquid turd hits everything but the grate it drips through.
	boolean[] clxnliquid_objs = {
		false, true, true, true, true, true,		// 0-5 back, crust, stars
		true, true, true, true, true, true, true, true, true, true, true, true,		// 6-17 fruit
		true, true, true, true, true, false, true,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		true, true, true, true, true, true, true, false,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		true, true, true, true, true, true, true, true, true, true,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		true, true, true, true, true, true, true, true, false, false, false		// 43-53 mushrooms, backdrop
	};

	// The gas turd collects nothing: it hits the solid squares and the exit, and passes the rest.
	boolean[] clxngas_objs = {
		false, true, false, false, false, false,		// 0-5 back, crust, stars
		false, false, false, false, false, false, false, false, false, false, false, false,		// 6-17 fruit
		true, true, true, true, true, false, true,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		true, true, false, true, false, true, true, false,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		true, true, true, true, false, true, true, true, true, true,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		false, false, false, false, false, false, false, false, false, false, false		// 43-53 mushrooms, backdrop
	};

	// A gas cloud enters what the gas turd passes, and a maggot's square.
	boolean[] gasmove_objs = {
		false, false, true, true, true, true,		// 0-5 back, crust, stars
		true, true, true, true, true, true, true, true, true, true, true, true,		// 6-17 fruit
		false, false, false, false, false, true, false,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		false, false, true, false, true, false, false, true,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		false, false, false, false, true, false, false, false, false, false,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		true, true, true, true, true, true, true, true, false, false, false		// 43-53 mushrooms, backdrop
	};

	// The poolasma turd moves into these squares and meets the object, as UpdateTurdPoolasma's switch does.
	boolean[] poolasmamove_objs = {
		false, false, true, true, true, true,		// 0-5 back, crust, stars
		true, true, true, true, true, true, true, true, true, true, true, true,		// 6-17 fruit
		false, false, true, true, false, false, false,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		false, true, true, false, true, true, false, false,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		false, false, false, false, true, false, false, false, false, false,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		false, false, false, false, false, false, false, false, false, false, false		// 43-53 mushrooms, backdrop
	};

	// Pushed a square sideways, as CheckPushableMapObject's sounds list.
	boolean[] pushable_objs = {
		false, false, false, false, false, false,		// 0-5 back, crust, stars
		false, false, false, false, false, false, false, false, false, false, false, false,		// 6-17 fruit
		false, false, false, false, true, false, false,		// 18-24 metal, brick, dmgd brick, soil, boulder, grate, fan
		true, false, false, true, false, false, false, false,		// 25-32 ice, door, key, explosive, ring, exit, sponge, maggot
		false, false, false, false, false, true, false, true, true, true,		// 33-42 magnets, pill, barrel, leaking barrel, ice
		false, false, false, false, false, false, false, false, false, false, false		// 43-53 mushrooms, backdrop
	};
}
